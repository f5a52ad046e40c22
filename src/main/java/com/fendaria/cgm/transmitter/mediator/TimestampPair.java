/*
 * An immutable pair of long values read back through getFirst and getSecond; the class gives them
 * no meaning beyond their positions.
 */
package com.fendaria.cgm.transmitter.mediator;

final class TimestampPair {
   private final long first;
   private final long second;

   public TimestampPair(long first, long second) {
      this.first = first;
      this.second = second;
   }

   public final long getFirst() {
      return this.first;
   }

   public final long getSecond() {
      return this.second;
   }
}
