// Backend stand-in for the ru.pelvevex.app tests and start command: runs the in-memory server on
// 127.0.0.1:<port> (default 8080), prints its origin and the mail it would send, and blocks until killed.
// A test double for the app's backend; not the real server.
package stub.backend

import java.util.concurrent.CountDownLatch

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 8080
    val stub = BackendStub()
    stub.onMail { println(it) }
    println(stub.start(port))
    Runtime.getRuntime().addShutdownHook(Thread { runCatching { stub.shutdown() } })
    CountDownLatch(1).await()
}
