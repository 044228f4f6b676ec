/**
 * Fixed-point quaternion with 256 standing for 1.0, where val holds x, y, z and w in that order.
 * The angle-axis constructor, mag, normalise and rotate call trig and square-root helpers on m_g,
 * so m_g must be set, and the no-argument constructor leaves it null. rotate composes rotations in
 * place, and getMatrix turns the result into a 4x4 matrix.
 */
class Quat
{
	public TheGame m_g ;
	public int[] val;

	public Quat() 
	{
		val = new int[4];

		val[0] = val[1] = val[2] = 0;
		val[3] = 256; 
	}

	public  Quat (TheGame pGlobal) {
		val = new int[4];

		
		m_g =pGlobal; 
		val[0] = val[1] = val[2] = 0;
		val[3] = 256; 
	}

	public  Quat (TheGame pGlobal,Vec3 v,int theta)
	{
		val = new int[4];
		m_g = pGlobal;
		// Halved because a rotation by theta is encoded with the sine and cosine of theta/2; the
		// final normalise absorbs rounding.
		theta >>= 1;
		int sinTheta = m_g.fm_Sin(theta) >> 6;
		v.normalise();
		val[3] = m_g.fm_Cos(theta) >> 6;
		val[0] = (v.val[0] * sinTheta) >> 8;
		val[1] = (v.val[1] * sinTheta) >> 8;
		val[2] = (v.val[2] * sinTheta) >> 8;
		normalise();
	}


	public  void set (Quat q)
	{
		val[0] = q.val[0];
		val[1] = q.val[1];
		val[2] = q.val[2];
		val[3] = q.val[3];
		m_g = q.m_g;
	}

	public int mag ()
	{
		int num = (val[0] * val[0]) + (val[1] * val[1]) + (val[2] * val[2]) + (val[3] * val[3]);
		num = m_g.fm_Sqrt(num >> 0);
		// fm_Sqrt returns the root scaled by 256, so this shift gives the length on the 256
		// scale: a unit quaternion (256) gives 256.
		return (num >> 8);
	}

	public  void normalise()
	{
		int m = mag();
		// A zero length falls back to the identity instead of dividing by zero. Otherwise each
		// part is rescaled: (0,0,0,512) has length 512, and (512<<8)/512 gives w = 256.
		if (m == 0)
		{
			val[0] = val[1] = val[2] = 0;
			val[3] = 256;

		}
		else
		{
			val[0] = (val[0] << 8) / m;
			val[1] = (val[1] << 8) / m;
			val[2] = (val[2] << 8) / m;
			val[3] = (val[3] << 8) / m;
		}
	}

	/**
	 * Negating the vector part gives the conjugate, which equals the inverse only for a unit
	 * quaternion.
	 */
	public void inverse()
	{
		val[0] = -val[0];
		val[1] = -val[1];
		val[2] = -val[2];
	
	}

	// the product is stored in this quaternion, overwriting its old value
	public  void rotate(Quat rhs)
	{
		Quat tmp = new Quat (m_g);
		tmp.val[0] = (val[3] * rhs.val[0] + val[0] * rhs.val[3] + val[1] * rhs.val[2] - val[2] * rhs.val[1]);
		tmp.val[1] = (val[3] * rhs.val[1] - val[0] * rhs.val[2] + val[1] * rhs.val[3] + val[2] * rhs.val[0]);
		tmp.val[2] = (val[3] * rhs.val[2] + val[0] * rhs.val[1] - val[1] * rhs.val[0] + val[2] * rhs.val[3]);
		tmp.val[3] = (val[3] * rhs.val[3] - val[0] * rhs.val[0] - val[1] * rhs.val[1] - val[2] * rhs.val[2]);

		// Each product of two 256-scaled values is 65536-scaled, so the shift brings it back:
		// identity times identity gives 65536>>8 = 256.
		val[0] = tmp.val[0] >> 8;
		val[1] = tmp.val[1] >> 8;
		val[2] = tmp.val[2] >> 8;
		val[3] = tmp.val[3] >> 8;

		normalise();
	}


	/**
	 * Fills a 16-entry array in column-major order, so matrix[1] is row 1, column 0. Translation
	 * stays zero, and the identity quaternion yields 256 on the diagonal.
	 */
	public void getMatrix(int[] matrix)
	{
		for (int i = 0; i < 16; ++i)
			matrix[i] = 0;
			
		// The diagonal entries use 256 for 1.0, and so does this corner.
		matrix[15] = 256;

		// pre-calculate coefficients
		int x2 = (val[0] * val[0]) >> 8;
		int y2 = (val[1] * val[1]) >> 8;
		int z2 = (val[2] * val[2]) >> 8;
		int w2 = (val[3] * val[3]) >> 8;
		int xy = (val[0] * val[1]) >> 8;
		int xz = (val[0] * val[2]) >> 8;
		int yz = (val[1] * val[2]) >> 8;
		int wx = (val[3] * val[0]) >> 8;
		int wy = (val[3] * val[1]) >> 8;
		int wz = (val[3] * val[2]) >> 8;

		matrix[0] = (256- 2 *(y2 + z2));
		matrix[1] = 2 * (xy + wz);
		matrix[2] = 2 * (xz - wy);
		matrix[4] = 2 * (xy - wz);
		matrix[5] = (256 - 2*(x2 + z2));
		matrix[6] = 2 * (yz + wx);
		matrix[8] = 2 * (xz + wy);
		matrix[9] = 2 * (yz - wx);
		matrix[10] = (256 - 2*(x2 + y2));
	}
}
