/* Stand-in for the host platform's HrApiResponse: the answer of a service call. */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {
    private final boolean success;
    private final T data;

    private HrApiResponse(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public static <T> HrApiResponse<T> success(T data) {
        return new HrApiResponse<>(true, data);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
