package speed

/**
 * Keeps the newest `capacity` speeds; once full, a new one pushes out the oldest.
 */
class SpeedHistory(private val capacity: Int) {

    private val speeds = ArrayDeque<Double>()

    fun add(speed: Double) {
        if (speeds.size == capacity) {
            speeds.removeFirst()
        }
        speeds.addLast(speed)
    }

    fun average(): Double {
        return speeds.average()
    }
}
