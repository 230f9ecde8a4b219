// Stand-in for the upload server, on the JDK's HTTP server at a free port of 127.0.0.1: POST /upload stores the
// multipart part "file" in dir and answers its URL as data with code 100; GET /files/<name> serves it back.
package com.fendaro.ztc.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class UploadServer(private val dir: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/upload") { exchange ->
            val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
            val boundary = "--" + exchange.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=")
            val part = body.split(boundary).first { it.contains("name=\"file\"") }
            val name = part.substringAfter("filename=\"").substringBefore('"')
            val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            File(dir, name).writeBytes(bytes)
            reply(exchange, "{\"code\":100,\"data\":\"${url}files/$name\"}".toByteArray())
        }
        server.createContext("/files/") { exchange ->
            reply(exchange, File(dir, exchange.requestURI.path.substringAfterLast('/')).readBytes())
        }
        server.start()
    }

    private fun reply(exchange: HttpExchange, bytes: ByteArray) {
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun stop() = server.stop(0)
}
