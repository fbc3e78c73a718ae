// Stand-in for Umeng update (com.umeng.update): the answer of an update check (never one with an update here).
package com.umeng.update;

public class UpdateResponse {
}
