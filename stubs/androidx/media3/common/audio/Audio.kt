// Stand-in for media3's audio processing types (media3 is not on Maven Central): the members
// VideoExporter calls, holding what the renderer stand-in reads.
package androidx.media3.common.audio

interface AudioProcessor

interface SpeedProvider {
    fun getSpeed(timeUs: Long): Float
    fun getNextSpeedChangeTimeUs(timeUs: Long): Long
}

class ChannelMixingMatrix(val inputChannelCount: Int, val outputChannelCount: Int, val coefficients: FloatArray)

class ChannelMixingAudioProcessor : AudioProcessor {
    /** Matrices by input channel count. */
    val matrices = sortedMapOf<Int, ChannelMixingMatrix>()

    fun putChannelMixingMatrix(matrix: ChannelMixingMatrix) {
        matrices[matrix.inputChannelCount] = matrix
    }
}
