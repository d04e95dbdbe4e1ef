// Stand-in for the tasks library's success listener: given the result of a successful task.
package taskcompletion;

public interface OnSuccessListener {
    void onSuccess(Object result);
}
