// The opt-in page's logic; "Android" is the app's bridge (OptinJsInterface).
var PERMISSIONS = ["android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG",
	"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
	"android.permission.ACCESS_COARSE_LOCATION"];
var answered = {};

function allow() {
	Android.requestPermissions(PERMISSIONS.join(","));
}

// One answer per permission: '0' granted, '1' denied, '2' denied for good.
function permissionCallback(permission, status) {
	answered[permission] = status;
	var line = document.getElementById("status");
	if (line) {
		line.textContent = "Status: " + Android.getPermissionStatus();
	}
	if (Object.keys(answered).length >= 3) {
		Android.handleOptInResult();
	}
}

function showTerms() {
	Android.showDialog(document.getElementById("terms").textContent);
}

function acceptTerms() {
	Android.askConfirmation("Do you accept the terms and the privacy policy?");
}

// The answer to askConfirmation.
function dialogResponse(accepted) {
	if (accepted) {
		allow();
	}
}

function later() {
	Android.handleOptInResult();
}
