package net.zalrolix.videoeditor.projects

/**
 * One saved project row. mediaUris holds one Uri per line; editorMetadata is the editor's JSON.
 */
data class VideoProject(
    val id: Long = 0L,
    val name: String,
    val aspectRatio: String,
    val mediaUris: String,
    val updatedAt: Long,
    val trimStartMs: Long = 0L,
    val trimEndMs: Long = 0L,
    val textOverlay: String = "",
    val editorMetadata: String = "",
)
