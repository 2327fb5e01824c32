package call;

/**
 * One call on a service client: BaseSession.callNoteStore / callUtility hand it the client and the
 * authentication token and return what it returns.
 *
 * @param <C> the client type
 * @param <A> the authentication token type
 * @param <R> the result type
 */
public interface ServiceCall<C, A, R> {

    R invoke(C client, A authToken) throws Exception;
}
