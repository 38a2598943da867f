// Stand-in replacement for the seedCodec library's DecompressedData (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.seedcodec;

/**
 * Decoded samples in the type the encoding gave them.
 */
public class DecompressedData
{
   // type code of short samples
   private static final int SHORT = 1;

   // type code of int samples
   private static final int INTEGER = 3;

   // type code of float samples
   private static final int FLOAT = 4;

   // type code of double samples
   private static final int DOUBLE = 5;

   private final int type;

   private final short[] shortData;

   private final int[] intData;

   private final float[] floatData;

   private final double[] doubleData;

   private DecompressedData(int type, short[] s, int[] i, float[] f, double[] d)
   {
      this.type = type;
      shortData = s;
      intData = i;
      floatData = f;
      doubleData = d;
   }

   public DecompressedData(short[] data)
   {
      this(SHORT, data, null, null, null);
   }

   public DecompressedData(int[] data)
   {
      this(INTEGER, null, data, null, null);
   }

   public DecompressedData(float[] data)
   {
      this(FLOAT, null, null, data, null);
   }

   public DecompressedData(double[] data)
   {
      this(DOUBLE, null, null, null, data);
   }

   /**
    * @return the type code: 1 short, 3 int, 4 float, 5 double
    */
   public int getType()
   {
      return type;
   }

   private int length()
   {
      switch (type)
      {
         case SHORT:
            return shortData.length;
         case INTEGER:
            return intData.length;
         case FLOAT:
            return floatData.length;
         default:
            return doubleData.length;
      }
   }

   private double get(int index)
   {
      switch (type)
      {
         case SHORT:
            return shortData[index];
         case INTEGER:
            return intData[index];
         case FLOAT:
            return floatData[index];
         default:
            return doubleData[index];
      }
   }

   /**
    * @return the samples as shorts (narrowed when of a wider type)
    */
   public short[] getAsShort()
   {
      if (type == SHORT)
      {
         return shortData;
      }
      short[] a = new short[length()];
      for (int i = 0; i < a.length; i++)
      {
         a[i] = (short)get(i);
      }
      return a;
   }

   /**
    * @return the samples as ints (truncated when floating point)
    */
   public int[] getAsInt()
   {
      if (type == INTEGER)
      {
         return intData;
      }
      int[] a = new int[length()];
      for (int i = 0; i < a.length; i++)
      {
         a[i] = (int)get(i);
      }
      return a;
   }

   /**
    * @return the samples as floats
    */
   public float[] getAsFloat()
   {
      if (type == FLOAT)
      {
         return floatData;
      }
      float[] a = new float[length()];
      for (int i = 0; i < a.length; i++)
      {
         a[i] = (float)get(i);
      }
      return a;
   }

   /**
    * @return the samples as doubles
    */
   public double[] getAsDouble()
   {
      if (type == DOUBLE)
      {
         return doubleData;
      }
      double[] a = new double[length()];
      for (int i = 0; i < a.length; i++)
      {
         a[i] = get(i);
      }
      return a;
   }
}
