/*
 * Wraps TwprojectTodo's companion so its fromJson works as a JSONObject-to-TwprojectTodo function
 * value.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class TwprojectTodosFromJson(private val companion: TwprojectTodo.Companion) : (JSONObject) -> TwprojectTodo {
    override fun invoke(json: JSONObject): TwprojectTodo {
        return companion.fromJson(json)
    }
}
