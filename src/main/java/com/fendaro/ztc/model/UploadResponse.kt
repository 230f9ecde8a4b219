/*
 * Gson target for an upload reply: a status code and nullable data.
 */
package com.fendaro.ztc.model

class UploadResponse(val code: Int, val data: String?)
