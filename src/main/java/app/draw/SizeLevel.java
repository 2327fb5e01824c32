/*
 * Five ordered size steps that size providers map to dimension resources.
 */
package app.draw;

public enum SizeLevel {
  SMALL,
  MEDIUM,
  LARGE,
  XLARGE,
  XXLARGE
}
