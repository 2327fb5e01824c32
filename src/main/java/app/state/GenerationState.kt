/*
 * Four states of a generation flow: SSE response, object creation, loading, error.
 */
package app.state

enum class GenerationState {
    SSE_RESPONSE,

    OBJECT_CREATE,

    LOADING,

    ERROR,

}
