// Stand-in for the host platform's service dispatch: calls the replacement services in stubs/services by name.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDException;
import services.CandidateService;
import services.IntegrationService;
import services.OfferAttachmentService;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IHCFService", new CandidateService());
        SERVICES.put("attachmentServiceApi", new OfferAttachmentService());
        SERVICES.put("IEipProcessService", new IntegrationService());
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        // cloudId and appId are ignored, unlike the platform, which uses them to find the service;
        // here the name alone picks it.
        Object service = SERVICES.get(serviceName);
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw new KDException(serviceName + "." + methodName, e.getCause());
                } catch (IllegalAccessException e) {
                    throw new KDException(serviceName + "." + methodName, e);
                }
            }
        }
        throw new KDException(serviceName + "." + methodName + " is not served", null);
    }
}
