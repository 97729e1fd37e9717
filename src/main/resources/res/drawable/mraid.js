/*
 * MRAID 1.0 for the SDK's ad web views: window.mraid over the MraidController object that
 * MraidBridge registers. The bridge sends its events (ready, stateChange, viewableChange)
 * through mraid.onEvent(name, arg). No dollar sign or backslash may appear here: the script
 * is inlined as a regular expression replacement.
 */
(function() {
	var controller = window.MraidController;
	var listeners = {};

	window.mraid = {
		getVersion: function() {
			return controller.getVersion();
		},
		getState: function() {
			return controller.getState();
		},
		getPlacementType: function() {
			return controller.getPlacementType();
		},
		isViewable: function() {
			return controller.isViewable();
		},
		open: function(url) {
			controller.open(url);
		},
		close: function() {
			controller.close();
		},
		useCustomClose: function(useCustomClose) {
			controller.useCustomClose(!!useCustomClose);
		},
		addEventListener: function(event, listener) {
			if (!listeners[event]) {
				listeners[event] = [];
			}
			listeners[event].push(listener);
		},
		removeEventListener: function(event, listener) {
			var list = listeners[event];
			if (!list) {
				return;
			}
			if (listener === undefined) {
				delete listeners[event];
				return;
			}
			var index = list.indexOf(listener);
			if (index >= 0) {
				list.splice(index, 1);
			}
		},
		onEvent: function(event, arg) {
			var list = (listeners[event] || []).slice();
			for (var i = 0; i < list.length; i++) {
				list[i](arg);
			}
		}
	};

	controller.mraidJsLoaded();
})();
