/*
 * Immutable holder for one drive's identifier, total size in bytes, removable flag and geometry
 * (cylinders, tracks per cylinder, sectors per track, bytes per sector), filled once through the
 * constructor and read through getters.
 */
package sk.tallemex.pegas06.cardreader;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * Informacie o vymennom zariadeni.
 *
 * 
 */
public class DriveInfo {
  /**
   * The null and -1 initial values are overwritten by the constructor, which sets every field.
   */
  private String driveId = null;
  private long sizeInBytes = -1;
  private boolean removable = false;
  private long cylinders = -1;
  private int tracksPerCylinder = -1;
  private int sectorsPerTrack = -1;
  private int bytesPerSector = -1;

  public DriveInfo (String driveId, boolean removable, long sizeInBytes, 
                    long cylinders, int tracksPerCylinder, int sectorsPerTrack, int bytesPerSector) 
  {
    this.driveId = driveId;
    this.sizeInBytes = sizeInBytes;
    this.removable = removable;
    this.cylinders = cylinders;
    this.tracksPerCylinder = tracksPerCylinder;
    this.sectorsPerTrack = sectorsPerTrack;
    this.bytesPerSector = bytesPerSector;
  }
  
  public String getDriveId () {
    return driveId;
  }
  
  public long getSizeInBytes () {
    return sizeInBytes;
  }

  public boolean isRemovable () {
    return removable;
  }
  
  public long getCylinders () {
    return cylinders;
  }

  public int getTracksPerCylinder () {
    return tracksPerCylinder;
  }

  public int getSectorsPerTrack () {
    return sectorsPerTrack;
  }
  
  public int getBytesPerSector () {
    return bytesPerSector;
  }

  public String toString () {
    // The size is printed with digit grouping, for example a size of 1048576 gives "id
    // [1,048,576bytes]"; the separator character follows the default locale.
    Format formatter = new DecimalFormat("#,###,###");
    return driveId + " [" + formatter.format(sizeInBytes) + "bytes]";
  }
}
