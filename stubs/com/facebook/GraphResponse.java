// Plain stand-in for the Facebook SDK 4.x (sign-in and sharing are not rebuilt): a Graph API response.
package com.facebook;

public class GraphResponse {
}
