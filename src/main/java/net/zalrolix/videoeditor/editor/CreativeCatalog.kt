/*
 * Defines fixed in-memory preset lists for the editor: transitions, color filters, graphics, text
 * animations, stickers and bundled music tracks. Each entry pairs an id string with a display name
 * and a visual marker such as a symbol, emoji or color value. The lists are built with listOf and
 * typed as List, so the catalog exposes no way to change them.
 */
package net.zalrolix.videoeditor.editor

/**
 * As a Kotlin object, this is a single instance whose lists are all created together on first
 * access to any member.
 */
object CreativeCatalog {
    /**
     * Ids are lowercase and names capitalized; ClipEdit's default transition "None" equals the
     * name of the first entry, not its id "none".
     */
    val transitions = listOf(
        TransitionPreset("none", "None", "×"),
        TransitionPreset("fade", "Fade", "◐"),
        TransitionPreset("slide", "Slide", "↔"),
        TransitionPreset("zoom", "Zoom", "⌕"),
        TransitionPreset("spin", "Spin", "⟳"),
        TransitionPreset("flash", "Flash", "✦")
    )

    /**
     * Tints are 8-hex-digit values with top byte FF. Omitted saturation and contrast default to
     * 1f, as for "original"; "mono" drops saturation to 0f, while "neon" raises it to 1.38f. The
     * id "fade" also appears among the transitions, so ids are unique only within one list. Group
     * labels repeat across entries, e.g. "Cinematic" on c1–c5, "teal_orange" and "midnight".
     */
    val filters = listOf(
        FilterPreset("original", "Original", "Favorite", 0xFF53606B),
        FilterPreset("c1", "C1", "Cinematic", 0xFFE77D5C, 1.08f, 1.12f),
        FilterPreset("c2", "C2", "Cinematic", 0xFFD6A15C, 1.15f, 1.08f),
        FilterPreset("c3", "C3", "Cinematic", 0xFF8D73A9, 1.12f, 1.18f),
        FilterPreset("c4", "C4", "Cinematic", 0xFF5D8AA8, 0.92f, 1.14f),
        FilterPreset("c5", "C5", "Cinematic", 0xFF7F8871, 0.82f, 1.02f),
        FilterPreset("warm", "Warm", "Aesthetic", 0xFFE99A56, 1.1f, 1.02f),
        FilterPreset("neon", "Neon", "Aesthetic", 0xFFE445E8, 1.38f, 1.22f),
        FilterPreset("mono", "B&W", "B&W", 0xFF9EA3B0, 0f, 1.18f),
        FilterPreset("fade", "Fade", "Favorite", 0xFF7D91A9, 0.76f, 0.88f),
        FilterPreset("vivid", "Vivid", "Basic", 0xFFE04D70, 1.35f, 1.28f),
        FilterPreset("clarity", "Clarity", "Basic", 0xFF6FA8D8, 1.08f, 1.35f),
        FilterPreset("golden", "Golden Hour", "Aesthetic", 0xFFFFB347, 1.22f, 1.08f),
        FilterPreset("dream", "Dream", "Aesthetic", 0xFFB58CFF, 0.92f, 0.94f),
        FilterPreset("retro", "Retro", "Vintage", 0xFFB97854, 0.88f, 1.04f),
        FilterPreset("film", "Film Grain", "Vintage", 0xFF7E766D, 0.86f, 1.16f),
        FilterPreset("teal_orange", "Teal & Orange", "Cinematic", 0xFF2DB5B0, 1.18f, 1.26f),
        FilterPreset("midnight", "Midnight", "Cinematic", 0xFF344D9A, 0.78f, 1.22f),
        FilterPreset("lavender", "Lavender", "Creative", 0xFFC17DFF, 1.08f, 1.05f),
        FilterPreset("sunset", "Sunset", "Creative", 0xFFFF6B5E, 1.25f, 1.14f),
        FilterPreset("invert", "Negative", "Creative", 0xFF65E0D5, 1f, 0.88f)
    )

    /**
     * Each graphic carries exactly two color values in a fixed order. The camera symbol is written
     * as a Unicode escape rather than a literal character.
     */
    val graphics = listOf(
        GraphicAsset("spark", "Sparkle", "✦", listOf(0xFFFFB56B, 0xFFFF4FB3)),
        GraphicAsset("sun", "Sun burst", "☼", listOf(0xFFFFD76A, 0xFFFF7A4D)),
        GraphicAsset("heart", "Love", "♡", listOf(0xFFFF70C6, 0xFF8C4DFF)),
        GraphicAsset("travel", "Travel", "✈", listOf(0xFF63D8FF, 0xFF6D5BFF)),
        GraphicAsset("party", "Party", "★", listOf(0xFFB76DFF, 0xFFFF4CA8)),
        GraphicAsset("leaf", "Nature", "❧", listOf(0xFF75E0A2, 0xFF228B8D)),
        GraphicAsset("location", "Location", "⌖", listOf(0xFFFF6A85, 0xFFFF9B5E)),
        GraphicAsset("coffee", "Coffee", "☕", listOf(0xFFB87B54, 0xFFFFC078)),
        GraphicAsset("camera", "Camera", "\u233e", listOf(0xFF6F8CFF, 0xFFB56CFF)),
        GraphicAsset("arrow", "Arrow", "➜", listOf(0xFF4DE1C1, 0xFF4B8BFF)),
        GraphicAsset("sale", "Sale", "%", listOf(0xFFFF5E7A, 0xFFFFC542))
    )

    /**
     * Multi-word ids use snake_case, as in "slide_up"; the "none" entry uses the letter "T" as its
     * marker.
     */
    val textAnimations = listOf(
        TextAnimationPreset("none", "None", "T"),
        TextAnimationPreset("fade", "Fade", "◐"),
        TextAnimationPreset("slide_up", "Slide Up", "↑"),
        TextAnimationPreset("pop", "Pop", "✦"),
        TextAnimationPreset("typewriter", "Typewriter", "⌨")
    )

    /**
     * Unlike graphics, each sticker has a single color value, and its visual may be plain text
     * such as "NEW" instead of an emoji.
     */
    val stickers = listOf(
        StickerAsset("fire", "Fire", "🔥", 0xFFFF744A),
        StickerAsset("love", "Love", "💖", 0xFFFF5CA8),
        StickerAsset("wow", "Wow", "🤩", 0xFFFFC542),
        StickerAsset("cool", "Cool", "😎", 0xFF58B7FF),
        StickerAsset("laugh", "Laugh", "😂", 0xFFFFD05A),
        StickerAsset("star", "Star", "🌟", 0xFFFFB84E),
        StickerAsset("check", "Check", "✅", 0xFF66E39A),
        StickerAsset("new", "New", "NEW", 0xFFB56CFF)
    )

    /**
     * Durations are preformatted "mm:ss" strings, not numbers. All three tracks set assetPath to a
     * relative path under "music/", although MusicTrack allows it to be null.
     */
    val bundledMusic = listOf(
        MusicTrack(
            id = "kcp_sunset",
            title = "Sunset Drive",
            artist = "K-Music",
            duration = "00:24",
            source = "Bundled original • K-Music / KCP",
            assetPath = "music/sunset_drive_instrumental.mp3"
        ),
        MusicTrack(
            id = "kcp_good_time",
            title = "Good Time",
            artist = "K-Music",
            duration = "00:18",
            source = "Bundled original • K-Music / KCP",
            assetPath = "music/good_time_instrumental.mp3"
        ),
        MusicTrack(
            id = "kcp_dreams",
            title = "Dreams in Motion",
            artist = "K-Music",
            duration = "00:22",
            source = "Bundled original • K-Music / KCP",
            assetPath = "music/dreams_in_motion_instrumental.mp3"
        )
    )
}
