/*
 * Identifies a data stream by event UUID, optional race UUID and integer data type, and reads and
 * writes that triple on a ByteBuffer. toBuffer always writes all three fields, and the
 * one-argument buffer constructor reads them back. toBufferTrim drops a null race, so its reader
 * must be told through readRace whether a race follows. The fields are final, and equals, hashCode
 * and compareTo all use the same three fields.
 */
package com.cydanex.dataflow.protocol;

import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.data.EventRace;
import com.cydanex.protocol.Helpers;
import com.cydanex.utils.Comparators;

import java.nio.ByteBuffer;
import java.util.UUID;

/*
  Definition of a data stream. Defined by event and data type and optional race
  of the event.
*/
//==============================================================================
public class TypeDescriptor implements Comparable<TypeDescriptor>
{
  /**
   * Byte length of the full toBuffer layout: two 16-byte UUIDs (event, race) plus a 4-byte type,
   * 36 in all.
   */
  public static final int  size = 16 + 16 + 4;
  
  private final UUID event;
  private final UUID race;
  private final int  type;
  
  public TypeDescriptor(UUID event, UUID race, int type) {
    this.event = event;
    this.race  = race;
    this.type  = type;
  }
  
  public TypeDescriptor(EventRace eventRace, int type) {
    this(eventRace.event(), eventRace.race(), type);
  }
  
  //--------------------------------------------------------------------------
  public TypeDescriptor(UUID event, int type) {
    this(event, null, type);
  }
  
  public TypeDescriptor(ByteBuffer buffer) {
    event = Helpers.getUUID(buffer);
    race  = Helpers.getUUID(buffer);
    type  = buffer.getInt  ();
  }
  
  public TypeDescriptor(ByteBuffer buffer, boolean readRace) {
    event = Helpers.getUUID(buffer);
    // Must match how the record was written: pass false only for a toBufferTrim record with a null
    // race, or the type int is read from the wrong offset.
    race  = readRace == true ? Helpers.getUUID(buffer) : null;
    type  = buffer.getInt  ();
  }

  //--------------------------------------------------------------------------
  public void toBufferTrim(ByteBuffer buffer) {
    Helpers.putUUID(buffer, event);
    // A null race is left out with no marker, so the record is 16 bytes shorter than size.
    if (hasRace()) {
      Helpers.putUUID(buffer, race);
    }
    buffer.putInt(type);
  }
  
  //--------------------------------------------------------------------------
  public void toBuffer(ByteBuffer buffer) {
    Helpers.putUUID(buffer, event);
    Helpers.putUUID(buffer, race);
    buffer.putInt  (type);
  }
  
  public boolean hasRace() { return race != null; }
  public UUID getEvent() { return event; }
  public UUID getRace() { return race; }
  public EventRace getEventRace() { return new EventRace(event, race); }
  public int  getType() { return type; }
  
  //--------------------------------------------------------------------------
  @Override
  public String toString()
  {
    // Yields "<type name>|<event>" without a race, or "<type name>|<event>,<race>" with one.
    return race == null ? DataTypes.dataTypeToString(type) +
        "|" + event :
      DataTypes.dataTypeToString(type) + "|" + event + "," + race;
  }
  
  //--------------------------------------------------------------------------
  @Override
  public boolean equals(Object other)
  {
    if( other instanceof TypeDescriptor ) {
      TypeDescriptor that = (TypeDescriptor)other;
      return this.type     == that.type                            &&
          Comparators.equalObjects(this.event, that.event) &&
          Comparators.equalObjects(this.race,  that.race);
    } else {
      return false;
    }
  }
  
  //--------------------------------------------------------------------------
  @Override
  public int hashCode()
  {
    // Null event or race adds 0; starting from 3, each field is folded in as 23*hash + field.
    int hash = 3;
    hash = 23 * hash + (this.event != null ? this.event.hashCode() : 0);
    hash = 23 * hash + (this.race  != null ? this.race.hashCode()  : 0);
    hash = 23 * hash + this.type;
    return hash;
  }

  //--------------------------------------------------------------------------
  @Override
  public int compareTo(TypeDescriptor that)
  {
    // Orders by event, then by race, and compares type only when both UUIDs tie.
    int c = Comparators.compareUUIDs(this.event, that.event);
    if( c != 0 ) {
      return c;
    }

    c = Comparators.compareUUIDs(this.race, that.race);
    if( c != 0 ) {
      return c;
    }

    return this.type - that.type;
  }
}
