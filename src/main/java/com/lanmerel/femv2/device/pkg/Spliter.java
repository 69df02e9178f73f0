/*
 * Finds frame boundaries in an IoBuffer's backing array without moving its position. split calls
 * _split again and again, each time starting at the end of the previous frame, and collects one
 * SRet per frame holding its start index and total length. The loop ends when _split reports too
 * few bytes for a complete frame. It also ends when no header is found, in which case a final SRet
 * with length -1 is added.
 */
package com.lanmerel.femv2.device.pkg;

import buffer.IoBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Package Spliter
 */
public class Spliter {
  public final static byte[] HEAD = new byte[] { (byte) 0xA5, 0x5A };
  public final static int SIZEOF_HEAD = HEAD.length;

  /**
   * spliter
   *
   * @param src:
   *            source buffer
   * @return
   */
  public static List<SRet> split(IoBuffer src) {
    if (null == src) {
      return null;
    }
    List<SRet> rst = new ArrayList<SRet>();
    int limit = src.limit();
    byte[] buffer = src.array();

    int pos = 0;
    for (;;) {
      SRet detail = new SRet();
      pos = _split(buffer, limit, pos, detail);
      // A return of -1 (incomplete) ends the loop without adding an entry; Integer.MAX_VALUE (no
      // header) adds the length -1 entry and ends the loop.
      if (pos > 0) {
        if (pos != Integer.MAX_VALUE) {
          rst.add(detail);
        } else {
          rst.add(detail);
          break;
        }
      } else {
        break;
      }
    }

    return rst;
  }

  /**
   * spliter inner process
   *
   * @param buffer
   * @param limit
   * @param from
   * @param result
   * @return
   */
  private static int _split(byte[] buffer, int limit, int from, SRet result) {
    int tail = -1;
    int pos = 0;
    int detailSize = 0;
    do {
      // Fewer than 7 bytes from the start point cannot hold header, sequence, command and length.
      if (limit < from + 7) {
        return -1;
      }
      for (pos = from; pos < limit; pos++) {
        if (Memory.memcmp(buffer, pos, HEAD, 0, SIZEOF_HEAD)) {
          tail = pos + 7;
          break;
        }
      }

      if (tail < 0) // 没有找到包头，
      {
        result.pos = from;
        result.length = -1;
        return Integer.MAX_VALUE;
      } else {
        // tail sits just past the 7-byte header, and at least one more byte must be present before
        // the length is used.
        if (limit <= tail) {
          return -1;
        }
        // The length field sits at pos+5, after header, sequence and command. Adding the 8 framing
        // bytes gives the total size; for example, length 3 gives an 11-byte frame.
        detailSize = (Memory.getShort(buffer, pos + 5) & 0x0FFFF) + 8;
        if (limit < pos + detailSize) {
          return -1;
        }
        break;
      }
    } while (true);

    result.pos = pos;
    result.length = detailSize;
    // The return value is the end of this frame, which split uses as the next start.
    return pos + result.length;
  }

  public static class SRet {
    public int pos = 0;
    public int length = 0;
  }
}
