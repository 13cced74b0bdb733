/* Stand-in for the Facebook SDK's GraphResponse (sign-in service). */
package com.facebook;

public class GraphResponse {
}
