// Stand-in for the tasks library's completion source: the producer side that completes its task.
package taskcompletion;

public final class TaskSource {
    public final Task task = new Task();

    public void setResult(Object result) {
        task.finish(result, null);
    }
}
