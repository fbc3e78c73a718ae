// Stand-in for Umeng feedback (com.umeng.fb): the app only names the type.
package com.umeng.fb;

public class FeedbackAgent {
}
