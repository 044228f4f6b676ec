/**
 * Sizes of the pak index: file ids 0..FILE_COUNT-1, so /pak.idx holds FILE_COUNT+1 offsets.
 */
interface ResourceSettings
{
	/**
	 * Raising this needs a pak index holding one more offset per new file.
	 */
	int FILE_COUNT		= 282;
	int IMAGES_COUNT	= 282;
}
