/*
 * Starts a process on the integration platform without waiting for it, by dispatching the process
 * number and arguments to the isc app's eip asynStart service.
 */
package kd.tsc.tso.business.domain.process.eip;

import java.util.List;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 集成平台流程
 */
public class EipProcessService {

    /**
     * 在集成平台异步发起流程
     */
    public static void asynStart(String processNumber, List<Object> args) {
        DispatchServiceHelper.invokeBizService("isc", "eip", "IEipProcessService", "asynStart", processNumber, args);
    }
}
