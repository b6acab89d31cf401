/*
 * Holds a mutable x, y pair; set, nor and mul return the same object so calls can be chained, and
 * dot gives the scalar product.
 */
package net.evnoria.dsg2;

/**
 * A 2D vector in the 320x480 reference space. nor and mul change it in place and return it.
 */
public class Vector2 {

   public float x, y;

   public Vector2() {
   }

   public Vector2(float x, float y) {
      set(x, y);
   }

   public Vector2 set(float x, float y) {
      this.x = x;
      this.y = y;
      return this;
   }

   // A zero vector has no direction and stays zero.
   public Vector2 nor() {
      // Example: (3, 4) has length 5 and becomes (0.6, 0.8).
      float length = (float) Math.sqrt(x * x + y * y);
      if(length != 0)
      {
         x /= length;
         y /= length;
      }
      return this;
   }

   public Vector2 mul(float scalar) {
      x *= scalar;
      y *= scalar;
      return this;
   }

   public float dot(Vector2 v) {
      return x * v.x + y * v.y;
   }
}
