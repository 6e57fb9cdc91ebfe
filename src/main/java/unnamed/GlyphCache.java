package unnamed;

final class GlyphCache extends Border {
   private int height;
   private int width;
   private int[] offsets;
   private int[] keys;
   private int colorKey;
   private Image[] glyphBitmaps;
   private Image bitmap;
   private int[] pixels;
   private String chars;
   private int[] advances;

   public GlyphCache(Image source, int[] offsets, int[] advances, String chars) {
      this.offsets = offsets;
      this.advances = advances;
      this.chars = chars;
      this.width = source.getWidth();
      this.height = source.getHeight();
      this.pixels = new int[this.width * this.height];
      source.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);

      // the red channel of the source becomes the alpha mask
      for(int index = 0; index < this.pixels.length; ++index) {
         int alpha = this.pixels[index] & 16711680;
         alpha <<= 8;
         alpha &= -16777216;
         this.pixels[index] = alpha;
      }

      this.bitmap = Image.createRgbImage(this.pixels, this.width, this.height);
      if (!Display2.getInstance().isLowMemoryMode()) {
         this.keys = new int[2];
         this.glyphBitmaps = new Image[2];

         for(int slot = 0; slot < this.keys.length; ++slot) {
            this.keys[slot] = this.colorKey;
            this.glyphBitmaps[slot] = this.bitmap;
         }
      } else {
         this.pixels = null;
      }

   }

   public final int getAdvance(char c) {
      int index;
      return (index = this.chars.indexOf(c)) < 0 ? 0 : this.advances[index];
   }

   public final int getHeight() {
      return this.height;
   }

   // Selects the bitmap tinted with the graphics color, using a small cache of recently used colors
   private void useCacheEntry(Graphics graphics) {
      int color;
      if ((color = graphics.getColor()) != this.colorKey) {
         int wanted = color;
         GlyphCache cache = this;
         boolean found;
         int index;
         Image swapped;
         if (!Display2.getInstance().isLowMemoryMode()) {
            index = 0;

            while(true) {
               if (index >= cache.keys.length) {
                  for(int slot = cache.keys.length - 1; slot > 0; --slot) {
                     cache.keys[slot] = cache.keys[slot - 1];
                     cache.glyphBitmaps[slot] = cache.glyphBitmaps[slot - 1];
                  }

                  cache.keys[0] = cache.colorKey;
                  cache.glyphBitmaps[0] = cache.bitmap;
                  found = false;
                  break;
               }

               if (cache.keys[index] == wanted) {
                  cache.keys[index] = cache.colorKey;
                  swapped = cache.glyphBitmaps[index];
                  cache.colorKey = wanted;
                  cache.glyphBitmaps[index] = cache.bitmap;
                  cache.bitmap = swapped;
                  found = true;
                  break;
               }

               ++index;
            }
         } else {
            found = false;
         }

         if (!found) {
            this.colorKey = color & 16777215;
            if (this.pixels == null) {
               this.pixels = this.bitmap.getRgbData();
            }

            for(index = 0; index < this.pixels.length; ++index) {
               int pixel = this.pixels[index];
               pixel &= -16777216;
               pixel |= this.colorKey;
               this.pixels[index] = pixel;
            }

            this.bitmap = Image.createRgbImage(this.pixels, this.width, this.height);
            if (Display2.getInstance().isLowMemoryMode()) {
               this.pixels = null;
            }
         }
      }

   }

   public final void fade(byte amount) {
      if (this.pixels == null) {
         this.pixels = this.bitmap.getRgbData();
      }

      for(int index = 0; index < this.pixels.length; ++index) {
         int alpha;
         if ((alpha = this.pixels[index] >>> 24) != 0) {
            alpha += amount;
            alpha = Math.min(alpha, 255);
            this.pixels[index] = alpha << 24 & -16777216 | this.colorKey;
         }
      }

      this.bitmap = Image.createRgbImage(this.pixels, this.width, this.height);
      if (Display2.getInstance().isLowMemoryMode()) {
         this.pixels = null;
      }
   }

   final void drawChar(Graphics graphics, char c, int x, int y) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      int index;
      if ((index = this.chars.indexOf(c)) > -1) {
         this.useCacheEntry(graphics);
         graphics.clipRect(x, y, this.advances[index], this.height);
         graphics.drawImage(this.bitmap, x - this.offsets[index], y);
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   final void drawChars(Graphics graphics, char[] data, int offset, int length, int x, int y) {
      this.useCacheEntry(graphics);
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      GlyphCache cache = this;
      if (clipY <= y + this.height && clipY + clipHeight >= y) {
         for(int charIndex = 0; charIndex < length; ++charIndex) {
            char c = data[offset + charIndex];
            int index;
            if ((index = this.chars.indexOf(c)) >= 0) {
               graphics.clipRect(x, y, this.advances[index], this.height);
               if (graphics.getClipWidth() > 0 && graphics.getClipHeight() > 0) {
                  graphics.drawImage(this.bitmap, x - this.offsets[index], y);
               }

               x += this.advances[index];
               graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
         }

      }
   }
}
