// Stand-in for the push service's callback: receives the result code (0 for success), alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
