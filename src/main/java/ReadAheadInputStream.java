/*
 * Wraps an input stream with a 1024-byte buffer that is refilled only when empty. Every read, skip
 * and drainTo first calls fill, which keeps any buffered bytes or loops on the source until bytes
 * or end of stream arrive. count holds the bytes left in the buffer and position the index of the
 * next one, so each consumer lowers count and raises position by the same amount. close releases
 * the source and the buffer, after which fill throws.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadAheadInputStream extends InputStream {

   private InputStream source;
   private byte[] buffer;
   private int count;
   private int position;
   private boolean closed;
   private boolean endOfStream;


   public ReadAheadInputStream(InputStream source) {
      this.source = source;
      this.buffer = new byte[1024];
   }

   private void fill() throws IOException {
      if(this.closed) {
         throw new IOException("InputStream closed");
      } else if(this.endOfStream) {
         return;
      } else {
         // A source read that returns 0 leaves count at 0, so the loop retries until bytes arrive
         // or -1 marks the end.
         while(this.count == 0) {
            this.position = 0;
            this.count = this.source.read(this.buffer, 0, 1024);
            if(this.count == -1) {
               this.count = 0;
               this.endOfStream = true;
               break;
            }
         }

      }
   }

   public int read() throws IOException {
      this.fill();
      if(this.endOfStream) {
         return -1;
      } else {
         --this.count;
         return this.buffer[this.position++] & 255;
      }
   }

   public int read(byte[] data) throws IOException {
      return this.read(data, 0, data.length);
   }

   public int read(byte[] data, int offset, int length) throws IOException {
      this.fill();
      if(this.endOfStream) {
         return -1;
      } else {
         // Returns at most what is buffered, so asking for 4000 bytes with 300 buffered yields
         // 300, and callers must loop for more.
         int n = Math.min(length, this.count);
         System.arraycopy(this.buffer, this.position, data, offset, n);
         this.count -= n;
         this.position += n;
         return n;
      }
   }

   public long skip(long n) throws IOException {
      int skipped = 0;

      while(n > 0L) {
         this.fill();
         // Each step skips what is buffered, at most n.
         int step = (int)Math.min(n, this.count);
         this.count -= step;
         this.position += step;
         n -= step;
         skipped += step;
         // At the end fill leaves count at 0, so step is 0 and this break ends the loop.
         if(this.endOfStream) {
            break;
         }
      }

      return skipped;
   }

   public int available() {
      return this.count;
   }

   public void close() throws IOException {
      this.closed = true;
      if(this.source != null) {
         this.source.close();
         this.source = null;
      }

      this.buffer = null;
   }

   public synchronized void mark(int readLimit) {}

   public synchronized void reset() {}

   public boolean markSupported() {
      return false;
   }

   public int drainTo(OutputStream out) throws IOException {
      this.fill();
      if(this.endOfStream) {
         return -1;
      } else {
         int pending = this.count;
         if(pending > 0) {
            out.write(this.buffer, this.position, pending);
            this.count = 0;
            this.position = 0;
         }

         return pending;
      }
   }
}
