/*
 * Gathers the permissions to request, together with display settings for a permission screen: a
 * title, caution text and flags for an image and a prefix. A Builder collects permissions in a
 * LinkedHashMap keyed by name, and build() hands its fields to the constructor. Both toArray
 * methods walk that same map, so the names array and the grant results array line up index by
 * index, in the order the permissions were added.
 */
package kr.co.callalin.mdev.android.permission;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Permission 리스트
 */
public class NXPRequestPermissionInfo {

	/** 권한 정보 타이틀 **/
	private String title;
	/** 권한 정보 주의 사항 **/
	private String cautionText;
	/** 권한 정보 이미지 표시 여부 **/
	private boolean visibleImage;
	/** 권한 정보 권한 구분자 **/
	private boolean visiblePrefix;
	/** 권한 정보 항목 **/
	private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap;

	/**
	 * For Gson, so that an info read from JSON starts from the Builder's defaults.
	 */
	private NXPRequestPermissionInfo() {
		this(new Builder());
	}

	public NXPRequestPermissionInfo(Builder builder) {
		title = builder.title;
		cautionText = builder.cautionText;
		visiblePrefix = builder.visiblePrefix;
		visibleImage = builder.visibleImage;
		// The builder's map is stored without copying, so permissions added to the same builder
		// after build() also show up here.
		requestPermissionsHashMap = builder.requestPermissionsHashMap;
	}

	public String getCautionText() {
		return cautionText;
	}

	public LinkedHashMap<String, NXPPermission> getRequestPermissionsHashMap() {
		return requestPermissionsHashMap;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean getVisibleImage() {
		return visibleImage;
	}

	public boolean getVisiblePrefix() {
		return visiblePrefix;
	}
	
	public int[] toArrayRequestPermissionResults() {
		int[] grantResults;
		
		// A null or empty map gives an empty array rather than null.
		if(requestPermissionsHashMap != null && !requestPermissionsHashMap.isEmpty()) {
			// For example, adding CAMERA then LOCATION before any grant gives {-1, -1},
			// PERMISSION_DENIED for each, which lines up with the names from
			// toArrayRequestPermissions().
			grantResults = new int[requestPermissionsHashMap.size()];
			int index = 0;
			for (NXPPermission permission : requestPermissionsHashMap.values()) {
				if(permission != null) {
					grantResults[index] = permission.getGrantResult();
					index++;
				}
			}
		} else {
			grantResults = new int[0];
		}
		
		return grantResults;
	}
	
	public String[] toArrayRequestPermissions() {
		String[] permissions;

		if(requestPermissionsHashMap != null && !requestPermissionsHashMap.isEmpty()) {
			Set<String> permissionSet = requestPermissionsHashMap.keySet();
			// The key set keeps insertion order, so names come out in the order addPermission()
			// was first called for each.
			permissions = permissionSet.toArray(new String[permissionSet.size()]);
		} else {
			permissions = new String[0];
		}
		
		return permissions;
	}
	
	@Override
	public String toString() {
		return "title: " + title
				+ ", cautionText: " + cautionText
				+ ", visibleImage: " + visibleImage
				+ ", visiblePrefix: " + visiblePrefix
				+ ", permissions: " + requestPermissionsHashMap.toString();
	}
	
    public static class Builder {

        /**
         * Both flags default to true; the title and caution text default to null.
         */
        private boolean visibleImage = true;
        private boolean visiblePrefix = true;
        
    	private String title;
    	private String cautionText;
    	
        private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap;
        public Builder() {
        	requestPermissionsHashMap = new LinkedHashMap<String, NXPPermission>();
        }

        /**
         * 권한을 추가한다. (퍼미션 그룹은 사용하지 않으므로 null이 셋팅된다.)
         */
        public Builder addPermission(String permission) {
        	if(requestPermissionsHashMap != null) {
            	// Adding a name already present replaces its entry but keeps its first position.
            	// This form makes the permission optional with no description.
            	requestPermissionsHashMap.put(permission, new NXPPermission(permission));
        	}
            return this;
        }
        
        /**
         * 권한을 추가한다. 
         */
        public Builder addPermission(String permission, int option) {
        	if(requestPermissionsHashMap != null) {
            	requestPermissionsHashMap.put(permission, new NXPPermission(permission, option));
        	}
            return this;
        }

        /**
         * 권한을 추가한다. 
         */
        public Builder addPermission(String permission, int option, String description) {
        	if(requestPermissionsHashMap != null) {
            	requestPermissionsHashMap.put(permission, new NXPPermission(permission, option, description));
        	}
            return this;
        }
        
        /**
         * Each build() returns a new info that shares this builder's map.
         */
        public NXPRequestPermissionInfo build() {
            return new NXPRequestPermissionInfo(this);
        }
        
        public Builder setCautionText(String cautionText) {
        	this.cautionText = cautionText;
            return this;
        }
        
        public Builder setTitle(String title) {
        	this.title = title;
            return this;
        }

        public Builder setVisibleImage(boolean visibleImage) {
        	this.visibleImage = visibleImage;
            return this;
        }

        public Builder setVisiblePrefix(boolean visiblePrefix) {
        	this.visiblePrefix = visiblePrefix;
            return this;
        }
    }
}
