/*
 * Checked exception that pairs a numeric error code with its message text.
 */
package exception;

public class BmobException  extends Exception {
	
    private int errorCode;

    public BmobException(){
    }

    public BmobException(int errorCode, String msg){
        super(msg);
        this.errorCode = errorCode;
    }

}
