package com.fendarel.agent.shared.util

import java.net.URL
import java.util.Base64

/**
 * The skin texture hash, the last path segment of a skin URL such as
 * http://textures.minecraft.net/texture/<hash>, is all the dashboard needs to draw a head.
 */
object SkinTextureHashResolver {

    private val skinUrl = Regex("\"SKIN\"\\s*:\\s*\\{.*?\"url\"\\s*:\\s*\"([^\"]+)\"", RegexOption.DOT_MATCHES_ALL)

    /**
     * A game profile's "textures" property holds base64 JSON, {"textures":{"SKIN":{"url":…}}};
     * any other property, or one that does not decode, gives null.
     */
    fun fromTexturesProperty(name: String, value: String): String? {
        if (name != "textures") return null
        val json = try {
            String(Base64.getDecoder().decode(value.trim()), Charsets.UTF_8)
        } catch (ex: IllegalArgumentException) {
            return null
        }
        return skinUrl.find(json)?.groupValues?.get(1)?.let(::hashOf)
    }

    fun fromSkinUrl(url: URL?): String? = url?.path?.let(::hashOf)

    private fun hashOf(url: String): String? =
        url.substringAfterLast("/texture/", "").trimEnd('/').takeIf { it.isNotEmpty() && '/' !in it }
}
