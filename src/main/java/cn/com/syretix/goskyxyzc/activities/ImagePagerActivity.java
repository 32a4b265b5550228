/*
 * Declares an empty class with no members or behavior.
 */
package cn.com.syretix.goskyxyzc.activities;

public class ImagePagerActivity {
}
