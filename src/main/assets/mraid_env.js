// The MRAID environment of the ad web view: the host (the SDK) calls window.AdSDK.core, the ad calls window.mraid.
(function () {
  var state = 'loading', supported = [], listeners = {};
  function fire(name, args) {
    (listeners[name] || []).slice().forEach(function (listener) { listener.apply(null, args); });
  }
  window.AdSDK = {
    version: '<!--[!SDK-VERSION!]-->',
    core: {
      fireChangeEvent: function (change) {
        if (change.supports) { supported = change.supports; }
        if (change.state) { state = change.state; fire('stateChange', [state]); }
      },
      fireErrorEvent: function (message, action) { fire('error', [message, action]); },
      completedHostCommand: function () {}
    }
  };
  window.mraid = {
    getVersion: function () { return '2.0'; },
    getState: function () { return state; },
    supports: function (feature) { return supported.indexOf(feature) >= 0; },
    addEventListener: function (name, listener) { (listeners[name] = listeners[name] || []).push(listener); },
    removeEventListener: function (name, listener) {
      listeners[name] = (listeners[name] || []).filter(function (l) { return l !== listener; });
    },
    open: function (url) { window.androidBridge.open(url); },
    signalReady: function () { fire('ready', []); }
  };
})();
