// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.operate.result;

import java.util.List;

public class OperationResult {
    private final boolean success;
    private final String message;
    private final List<Object> successPkIds;

    public OperationResult(boolean success, String message, List<Object> successPkIds) {
        this.success = success;
        this.message = message;
        this.successPkIds = successPkIds;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
