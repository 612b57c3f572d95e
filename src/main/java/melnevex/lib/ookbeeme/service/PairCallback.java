package melnevex.lib.ookbeeme.service;

/**
 * A {@link RequestCallback} that also receives a pair of results.
 */
public interface PairCallback<T> extends RequestCallback<T> {

  /**
   * Declared again here alongside onPairResult, which delivers two results of the same type at
   * once.
   */
  void onRequestFail(ServiceError serviceError);
  void onPairResult(T one, T two);
}
