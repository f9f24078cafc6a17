// Stand-in for Google's User Messaging Platform error, the type its failure listener receives.
package com.google.android.ump;

public class FormError {
}
