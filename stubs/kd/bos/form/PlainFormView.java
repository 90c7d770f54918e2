// Stand-in for a form view of the host platform: keeps model values, visibility, control metadata,
// page cache, labels, the parent view, the forms shown and the tips, for a run to read.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Label;

public class PlainFormView implements IFormView, IDataModel {
    public final Map<String, Object> values = new HashMap<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Map<String, Object>> metadata = new HashMap<>();
    public final Map<String, String> pageCache = new HashMap<>();
    public final Map<String, Label> labels = new HashMap<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<String> tips = new ArrayList<>();
    private final FormShowParameter formShowParameter;
    private final IFormView parentView;

    public PlainFormView(FormShowParameter formShowParameter, IFormView parentView) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public IDataModel getModel() {
        return this;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public Map<String, String> getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        // Any key gives a Label, made and kept on first use, whatever control the key names; the
        // platform's view returns the control registered under that key.
        return (T) labels.computeIfAbsent(key, k -> new Label());
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Arrays.stream(keys).forEach(key -> this.visible.put(key, visible));
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        this.metadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The parameter is only recorded in shownForms and no form opens, unlike the platform's
        // view, which shows the form.
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String tip) {
        tips.add(tip);
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        values.put(key, value);
    }
}
