/*
 * Error subclass with a message, so handlers that catch Exception do not catch it.
 */
package stdlib

class ImplementationError(message: String) : Error(message)
