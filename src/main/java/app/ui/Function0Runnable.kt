package app.ui

/**
 * Runs a Kotlin function where a Runnable is taken, such as Handler.post.
 */
class Function0Runnable(private val body: () -> Unit) : Runnable {
    override fun run() {
        body()
    }
}
