/**
 * Plain data record with public fields and no behaviour.
 */
class CapturedPoint
    {
        public TheGame m_g;
        public boolean active;
        public Vec3 ballPos;
        public Vec3 worldPos;
        public int img;
    };
