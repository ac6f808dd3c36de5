/*
 * Wraps one fixed format string so the same template can be filled again and again with different
 * arguments.
 */
package codegen;

// printf-style formatting of the %s templates that BeanGenerator writes with;
// the work is handed on to String.format.
public class PrintfFormat {
  protected String format;

  public PrintfFormat(String format) {
    this.format = format;
  }

  public String sprintf(Object[] args) {
    return String.format(format, args);
  }

  /**
   * The single string is passed as the only vararg, so it fills a template that has exactly one
   * %s.
   */
  public String sprintf(String arg) {
    return String.format(format, arg);
  }
}
