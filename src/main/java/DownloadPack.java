/**
 * Holds the fields of one downloadable pack; the empty constructor leaves strings null and numbers
 * zero.
 */
class DownloadPack {
    String packName;
    String packDesc;
    String packSizeCode;
    String packUnlockCode;
    int packID;
    int packSize;
    int packDate;

    public DownloadPack() {
    }

    /**
     * Argument order differs from field order: ID, size, size code, name, description, date,
     * unlock code.
     */
    public DownloadPack(int packID, int packSize, String packSizeCode, String packName,
            String packDesc, int packDate, String packUnlockCode) {
        this.packName = packName;
        this.packDesc = packDesc;
        this.packSizeCode = packSizeCode;
        this.packUnlockCode = packUnlockCode;
        this.packID = packID;
        this.packSize = packSize;
        this.packDate = packDate;
    }
}
