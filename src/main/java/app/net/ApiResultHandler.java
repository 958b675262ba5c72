package app.net;

/**
 * Receives the outcome of a request sent with an ApiResponseCallback. requestId is the id the
 * caller gave the callback (101 login, 102 agent stats, ...), so one handler can tell its requests
 * apart.
 */
public interface ApiResultHandler {

    /**
     * The server answered with a code outside 2xx; message is taken from the error body and
     * httpCode is the HTTP status (401 when the token is missing or no longer valid).
     */
    void showApiError(String message, int requestId, int httpCode);

    /**
     * No answer: the connection failed or the reply could not be read.
     */
    void logError(Throwable t, int requestId);

    /**
     * A 2xx answer; response is the reply model of the request's Call type.
     */
    void handleSuccess(Object response, int requestId);
}
