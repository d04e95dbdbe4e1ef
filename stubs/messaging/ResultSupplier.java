// Stand-in for the push service's result supplier: computes a task's result, or throws.
package messaging;

public interface ResultSupplier {
    Object supply() throws Exception;
}
