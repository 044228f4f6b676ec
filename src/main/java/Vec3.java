/**
 * Vec3.java
 * Basic 3D vector.
 */
class Vec3
{
    public TheGame m_g;
    /**
     * Components are fixed point; normalise() makes a unit vector equal 256 (8.8 format). m_g
     * provides the square root and trig functions, so it must be set before mag(), normalise() or
     * rotateZ() are called.
     */
    public int[] val = new int[3];

    /**
     * Default c'tor.
     */
    public Vec3() { }

    /**
     * Construct a 3D point with the given parameters.
     *
     * @param x
     * @param y
     * @param z
     */
    public Vec3(TheGame g, int x, int y, int z)
    {
        val[0] = x;
        val[1] = y;
        val[2] = z;

        m_g = g;
    } // Vec3(x, y, z)

    /**
     * Leaves all components at zero.
     */
    public Vec3(TheGame pGlobal)
    {
        m_g = pGlobal;
    }

    /**
     * Set the vector value to the given vector.
     *
     * @param v
     */
    public void set(Vec3 v)
    {
        val[0] = v.val[0];
        val[1] = v.val[1];
        val[2] = v.val[2];

        // The game reference is copied along with the components, so a vector built with the
        // default constructor can gain one through set().
        m_g = v.m_g;
    } // set(v)

    /**
     * Compute magnitude of the vector.
     *
     * @return
     */
    public int mag()
    {
        // Sum of squares in int arithmetic. It overflows once the squared length passes 2^31 - 1,
        // for example at a component of about 46341 along one axis.
        int num = (
                val[0] *
                        val[0] +
                        val[1] *
                                val[1] +
                        val[2] *
                                val[2]);

        // The result is shifted down by 8. The scale of fm_Sqrt's output is defined by TheGame,
        // not here.
        num = m_g.fm_Sqrt(num >> 0);
        return num >> 8;
    } // mag()

    /**
     * Normalise the vector
     *
     * @return
     */
    public int normalise()
    {
        int m = mag();

        // A zero-length vector cannot be divided by its length, so it becomes the unit x axis
        // (256, 0, 0) instead. It still returns 0, so callers can detect the case.
        if (m == 0)
        {
            val[0] = 256;
            val[1] = 0;
            val[2] = 0;
        }
        else
        {
            // Scaling up by 256 before dividing keeps 8 fractional bits. If mag() returns 5 for
            // (3, 4, 0), the result is (153, 204, 0), close to (0.6, 0.8) in 8.8. Components above
            // 2^23 overflow the shift.
            val[0] = (val[0] << 8) / m;
            val[1] = (val[1] << 8) / m;
            val[2] = (val[2] << 8) / m;
        }

        // Returns the length from before normalising, not the new one.
        return m;
    } // normalise()

    public void rotateZ(int r)
    {
        // Cos & sin math
	    int cosr = m_g.fm_Cos(r) >> 6;
        // Both trig values are shifted down by 6 before multiplying. This keeps the products and
        // their sum smaller, and the >> 8 below removes the remaining scale.
        int sinr = m_g.fm_Sin(r) >> 6;

        // Temporaries are needed because y must be computed from the original x. Writing val[0]
        // first would corrupt the result. z is left unchanged.
        int tmpx = (	(val[0] * cosr) + (val[1] * -sinr)) >> 8;
        int tmpy = (	(val[0] * sinr) + (val[1] * cosr)) >> 8;

        val[0] = tmpx;
        val[1] = tmpy;
    } // rotateZ(r)

    /**
     * Transform the vector by the 3x3 part of a 4-column matrix.
     * Fixed point maths.
     *
     * @param matrix
     */
    public void transform3(int[] matrix)
    {
        // The matrix is read with a stride of 4 (indices 0, 4, 8 for x), so this is 4-column
        // storage. Indices 3, 7, 11 and the fourth row are ignored, so no translation is applied.
        // The >> 8 assumes 8.8 matrix entries.
        int tmpx = (
                (val[0] * matrix[0]) +
                        (val[1] * matrix[4]) +
                        (val[2] * matrix[8])) >> 8;

        int tmpy = (
                (val[0] * matrix[1]) +
                        (val[1] * matrix[5]) +
                        (val[2] * matrix[9])) >> 8;

        // All three results are kept in temporaries until the end, because each one reads every
        // original component.
        int tmpz = (
                (val[0] * matrix[2]) +
                        (val[1] * matrix[6]) +
                        (val[2] * matrix[10])) >> 8;

        val[0] = tmpx;
        val[1] = tmpy;
        val[2] = tmpz;
    } // transform3(matrix)

    /**
     * Dot product of the vector.
     *
     * @param v
     * @return
     */
    public int dot(Vec3 v)
    {
        // No shift is applied, so for two 8.8 vectors the result carries 16 fractional bits; two
        // unit vectors give 65536. Large components can overflow int.
        return (
                (val[0] * v.val[0]) +
                        (val[1] * v.val[1]) +
                        (val[2] * v.val[2]));
    }
}
