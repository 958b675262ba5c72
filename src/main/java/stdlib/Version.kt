/*
 * Version of three byte-sized parts, packed into one integer for ordering and equality.
 */
package stdlib

class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    init {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
    }

    /**
     * For 1.5.10 this is 65536 + 1280 + 10 = 66826, so codes order by major, then minor, then
     * patch.
     */
    private val versionCode = (major shl 16) + (minor shl 8) + patch

    /**
     * Codes stay below 2^24, so the subtraction cannot overflow.
     */
    override fun compareTo(other: Version): Int = versionCode - other.versionCode

    override fun equals(other: Any?): Boolean = (this === other) || (other is Version && versionCode == other.versionCode)

    override fun hashCode(): Int = versionCode

    override fun toString(): String = "$major.$minor.$patch"

    companion object {

        val CURRENT = Version(major = 1, minor = 5, patch = 10)
    }
}
