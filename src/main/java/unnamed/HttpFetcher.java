/*
 * Fetches a URL over HTTP as soon as an instance is built, and reports the outcome through the
 * public loaded and failed flags and getBody. download sets failed on a non-200 status, an I/O
 * error, a zero or unknown length, or a body ending in the validation-error text. splitFields
 * separately cuts one comma-separated record into nine fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher {
  private String url=null;
  private String body=null;
  public boolean loaded=false;
  public boolean failed=false;

public HttpFetcher(String url){
  try{
    this.url=url;
    this.loaded=false;

    // A non-HTTP URL becomes an IllegalArgumentException in download, which the catch below turns
    // into failed.
    this.body=download();
    // A null body leaves loaded as download set it.
    if(this.body==null) return;

    this.loaded=true;
  }catch(Exception e){
    this.failed=true;
  }
}// end public HttpFetcher

////////////////////////////////////////////////////////////////////////////

public final String getBody(){
  return this.body;
}// end public getBody

private String download(){
  String ret=null;

  HttpConnection hc = null;
  InputStream is = null;

  try {
    hc = (HttpConnection) Connector.open(this.url);
    int rc;
    if ((rc=hc.getResponseCode()) !=  HttpConnection.HTTP_OK) {
      System.out.println("Problem in HTTP connection");
      this.failed=true;
      return ret;
    }

    is = hc.openInputStream();
    // getLength gives -1 when the server sends no length, which leads to the else branch.
    int len = (int) hc.getLength();
    byte[] data = null;

    if (len > 0) {
      int actual = 0;
      int bytesread = 0;
      data = new byte[len];
      // read may return fewer bytes than requested, so it repeats at offset bytesread.
      while ((bytesread != len) && (actual != -1)) {
        actual = is.read(data, bytesread, len - bytesread);
        bytesread += actual;
      }

      ret = new String(data);
      // Such a body is still returned, so the constructor ends with loaded and failed both true.
      if(ret.trim().endsWith("Application validation error")){
        this.failed=true;
        System.out.println("inside error block");
      }
    }else{
      if (len<=0) {
        this.loaded=true;
        this.failed=true;
      }
    }

    if(!this.failed){
      ret= new String(data);
      System.out.println("response is >>>>>>>>>>>>>>>>>>>>> "+ret);
    }

  }catch (ClassCastException e) {
    throw new IllegalArgumentException("Not an HTTP URL");
  }catch (IOException ioe) {
    System.out.println("IOException in HTTP conn");
    this.failed=true;
  } finally {
    // clean up
    if (is != null){
      try{
        is.close();
      }catch (IOException ioe){
        ioe.printStackTrace();
      }
    }
    if (hc != null){
      try{
        hc.close();
      }catch (IOException ioe){
        ioe.printStackTrace();
      }// catch
    }// if
  }// finally

  return ret;
}// end private download

////////////////////////////////////////////////////////////////////////////

//gets the CSV record and splits based on delimiter
public static String[] splitFields(String s){
   // Always returns nine entries. With fewer fields, the substring past the end throws, the catch
   // stops parsing, and the rest stay null, so "a,b" gives a, b and seven nulls.
   int ix1 = -1;
   int ix2 = 0; int ix3 = 0;
   String[] data = new String[9];
   String info = null;
   try{
      if (s != null){
         do {
          ix2 = ix1 + 1;
           ix1 = s.indexOf(",", ix2);
           if (ix1 == -1) {
              ix1 = s.length();
           }
           info = s.substring(ix2, ix1);
          ix2 = ix1;
           data[ix3] = info;
           ix3++;
        } while (ix3 < 9);
      }
   }catch (Exception ex){
      System.out.println("Parsing Error: " + ex.toString());
   }
   return data;
}// end public static splitFields

////////////////////////////////////////////////////////////////////////////

}//end public class HttpFetcher
