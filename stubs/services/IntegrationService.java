// Stand-in for the integration platform that processes are started on: it keeps each start for a run to read.
package services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IntegrationService {
    /** Each start as [process number, arguments]. */
    public static final List<List<Object>> STARTS = Collections.synchronizedList(new ArrayList<>());

    public void asynStart(String processNumber, List<Object> args) {
        STARTS.add(Arrays.asList(processNumber, args));
    }
}
