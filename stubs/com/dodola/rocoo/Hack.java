// Stand-in for the hot-fix marker class com.dodola.rocoo.Hack: the code only names its class
// literal (in dead "if (Boolean.FALSE)" branches), so it is empty.
package com.dodola.rocoo;

public class Hack {
}
