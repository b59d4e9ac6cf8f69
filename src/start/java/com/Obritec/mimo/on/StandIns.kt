package com.Obritec.mimo.on

import java.io.File
import java.nio.file.Files

/**
 * Starts the stand-ins from stubs/ on this machine, once a JVM, each on a free port, and points the
 * app's settings at them: the movie service (stubs/tmdb/server.py) and the ads dashboard, a plain
 * file server for a copy of stubs/dashboard/settings.json, settingsFile, that a try may edit.
 */
object StandIns {
    val settingsFile: File = Files.createTempDirectory("dashboard").resolve("settings.json").toFile()

    init {
        File("stubs/dashboard/settings.json").copyTo(settingsFile)
        val tmdbPort = start("stubs/tmdb/server.py")
        val dashboardPort = start("-m", "http.server", "0", "--bind", "127.0.0.1", "--directory", settingsFile.parent)
        System.setProperty("tmdb.base_url", "http://127.0.0.1:$tmdbPort/3/")
        System.setProperty("tmdb.image_base_url", "http://127.0.0.1:$tmdbPort/t/p/")
        System.setProperty("ads.dashboard_url", "http://127.0.0.1:$dashboardPort/settings.json")
    }

    // Calling this starts the stand-ins, once: the work is in init
    fun start() = Unit

    // Runs python3 with args and returns the port named at the end of the first line it prints.
    private fun start(vararg args: String): Int {
        val process = ProcessBuilder("python3", "-u", *args)
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine() ?: error("python3 ${args.first()} did not start")
        return Regex("(\\d+)\\D*$").find(line)!!.groupValues[1].toInt()
    }
}
