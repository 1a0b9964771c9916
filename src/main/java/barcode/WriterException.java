/*
 * Checked exception, with or without a message, for barcode encoding failures.
 */
package barcode;

public final class WriterException extends Exception
{
    public WriterException(String m)
    {
        super(m);
    }

    public WriterException()
    {
    }

}
