/*
 * Finds removable physical drives on Windows and copies a chosen drive's raw bytes into a file
 * through native Kernel32 calls. getRemovableDevices probes drive ids 0 to 255 through
 * getDriveInfo, which opens each device path and reads its geometry with DeviceIoControl. copy
 * reads the device from offset 0 to its reported size in 100 KiB chunks, writes each chunk to the
 * file and reports progress to a CardReaderStateListener. stop only sets a volatile flag that copy
 * checks before each chunk, so it is meant to be called from another thread while copy runs.
 */
package sk.tallemex.pegas06.cardreader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.xvolks.jnative.exceptions.NativeException;
import org.xvolks.jnative.misc.basicStructures.DWORD;
import org.xvolks.jnative.misc.basicStructures.HANDLE;
import org.xvolks.jnative.misc.basicStructures.INT64;
import org.xvolks.jnative.pointers.NullPointer;
import org.xvolks.jnative.pointers.Pointer;
import org.xvolks.jnative.pointers.memory.MemoryBlockFactory;
import org.xvolks.jnative.util.Kernel32;

/**
 * Ovladac pre disketove karty s typom vymenneho media.
 *
 * 
 */
public class WindowsCardReader extends CardReader {

  /** Znak pre ukoncenie kopirovania.  */
  private volatile boolean stop = false;

  /*commands for Win32 DeviceIOCTLControl*/
  private static final DWORD IOCTL_DISK_GET_DRIVE_GEOMETRY_EX = new DWORD(0x000700a0);

  /**
   * @see sk.tallemex.pegas06.cardreader.CardReader#getRemovableDevices()
   */
  public DriveInfo[] getRemovableDevices () {
    // The scratch array has one slot per probed id, so counter can never exceed it; the result is
    // then trimmed to counter entries, e.g. only ids 1 and 3 removable gives an array of length 2
    // in ascending id order.
    DriveInfo[] drives0 = new DriveInfo[256];
    int counter = 0;
    for (int i=0; i<256; i++) {
      // Ids are the decimal strings "0" to "255"; drives that cannot be opened or queried yield
      // null and are skipped.
      DriveInfo driveInfo = getDriveInfo ("" + i);
      if (driveInfo != null && driveInfo.isRemovable()) { 
        drives0[counter] = driveInfo;
        counter++;
      }
    }
    DriveInfo[] drives = new DriveInfo[counter];
    for (int i=0; i<counter; i++) {
      drives[i] = drives0[i];
    }
    return drives;
  }

  /**
   * @see sk.tallemex.pegas06.cardreader.CardReader#getDriveInfo(java.lang.String)
   */
  protected DriveInfo getDriveInfo (String driveId) {
    DriveInfo driveInfo = null;
    
    try {
      // Each exception in this method is printed and results in a null return.
      HANDLE driveHandle = Kernel32.CreateFile("\\\\.\\PhysicalDrive"+driveId
                                               , 0xC0000000 // GENERIC_READ | GENERIC_WRITE
                                               , 0
                                               , null
                                               , 3 // OPEN_EXISTING
                                               , 128 // FILE_ATTRIBUTE_NORMAL
                                               , 0);
      
      if (driveHandle != null) {
        // The 37-byte block receives the geometry structure; dw receives the returned byte count,
        // which is not read afterwards.
        Pointer driveGeometry = new Pointer(MemoryBlockFactory.createMemoryBlock(37));
        Pointer dw = new Pointer(MemoryBlockFactory.createMemoryBlock(4));
        if (Kernel32.DeviceIoControl(driveHandle
                                     , IOCTL_DISK_GET_DRIVE_GEOMETRY_EX
                                     , NullPointer.NULL
                                     , new DWORD(0)
                                     , driveGeometry
                                     , new DWORD(driveGeometry.getSize())
                                     , dw
                                     , NullPointer.NULL)) {
          // Values are read at fixed byte offsets: a long at 0, ints at 8, 12, 16 and 20, and a
          // long at 24 for the total size.
          long cylinders1 = driveGeometry.getAsLong(0);
          boolean removable = false;
          // Only the value 0x0b at offset 8 marks the drive as removable.
          if (driveGeometry.getAsInt(8) == 0x0b) {
            removable = true;
          }
          int tracksPerCylinder = driveGeometry.getAsInt(12);
          int sectorsPerTrack = driveGeometry.getAsInt(16);
          int bytesPerSector = driveGeometry.getAsInt(20);
          long diskSize1 = driveGeometry.getAsLong(24);
          // The stored id is the full device path, which copy passes straight to CreateFile.
          driveInfo = new DriveInfo("\\\\.\\PhysicalDrive"+driveId, removable, diskSize1, cylinders1, tracksPerCylinder, sectorsPerTrack, bytesPerSector);
        }
        // The handle is closed whether or not the geometry query succeeded.
        Kernel32.CloseHandle(driveHandle);        
      }
    } catch (NativeException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return driveInfo;
  }

  /**
   * @see sk.tallemex.pegas06.cardreader.CardReader#copy(sk.tallemex.pegas06.cardreader.DriveInfo, java.io.File, sk.tallemex.pegas06.cardreader.CardReaderStateListener)
   */
  public void copy (DriveInfo drive, File f, CardReaderStateListener listener) {
    // Resetting the flag keeps a stop from an earlier copy from ending this one at once.
    stop = false;
    boolean exitLoop = false;
    try {
      HANDLE driveHandle = Kernel32.CreateFile(drive.getDriveId()
                                               , 0x80000000 // GENERIC_READ
                                               , 3 // FILE_SHARE_READ | FILE_SHARE_WRITE
                                               , null
                                               , 3 // OPEN_EXISTING
                                               , 0x80000000 // FILE_FLAG_WRITE_THROUGH
                                               , 0);
      
      if (driveHandle != null) {
        DataOutputStream os = null;
        try {
        listener.startCopy(drive.getSizeInBytes());
        os = new DataOutputStream(new FileOutputStream(f));
        long pos = 0;
        // Chunk size of 102400 bytes.
        int readedSize = 1024*100;
        Pointer readData = new Pointer(MemoryBlockFactory.createMemoryBlock(readedSize));
        while (pos < drive.getSizeInBytes()) {
          if (stop) {
            exitLoop = true;
            listener.interrupted();
            break;
          }
          // Each chunk seeks to the absolute offset pos from the start of the device before
          // reading.
          Kernel32.SetFilePointerEx(driveHandle
                                    , new INT64(pos)
                                    , new INT64(0)
                                    , Kernel32.MoveMode.FILE_BEGIN);
          DWORD readed = new DWORD(0);
          // The final chunk shrinks the buffer to the remaining bytes, e.g. a size of 250000 reads
          // 102400, 102400, then 45200, so the loop ends exactly at the size.
          if (readData.getSize() > (drive.getSizeInBytes() - pos)) {
            readData = new Pointer(MemoryBlockFactory.createMemoryBlock((int) (drive.getSizeInBytes() - pos)));
          }
          // A failed read throws; the finally block closes the file and handle and the listener
          // gets errorCopy instead of endCopy.
          if (!Kernel32.ReadFile(driveHandle, readData, readData.getSize(), readed, null)) {
            throw new NativeException("Kernel32.dll!ReadFile failed at " + pos);
          }
          os.write(readData.getMemory(), 0, readData.getSize());
          // copyState receives the offset where this chunk started, so the first report is 0.
          listener.copyState(pos);
          pos += readData.getSize();
        }
        os.flush();
        } finally {
          if (os != null) {
            os.close();
          }
          Kernel32.CloseHandle(driveHandle);
        }
      }
      // After a stop the listener has already had interrupted, so endCopy is skipped.
      if (!exitLoop) {
        listener.endCopy();
      }
    } catch (NativeException e) {
      e.printStackTrace();
      listener.errorCopy(e);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      listener.errorCopy(e);
    } catch (Exception e) {
      e.printStackTrace();
      listener.errorCopy(e);
    }
  }

  /**
   * @see sk.tallemex.pegas06.cardreader.CardReader#stop()
   */
  public void stop () {
    // Takes effect at the next chunk boundary inside copy.
    this.stop = true;
  }




}
