// epSystem: the app's system status messages (bridge "epSystemListener", EPSystemListener.java).
// The app calls epSystem.SetStatus(message) on changes and epSystem.ReturnStatus(status, id) to answer GetStatus.
function EPSystemInterface() {
  this.listener = null;
  this.callbacks = {};
  this.next = 0;
  this.onStatus = null;   // page hook: function (message)
}
EPSystemInterface.prototype.Init = function (listener) {
  var self = this;
  this.listener = listener || null;
  if (!this.listener) return;
  this.listener.Register();
  window.addEventListener("unload", function () { self.listener.Unregister(); });
};
EPSystemInterface.prototype.GetStatus = function (callback) {
  var id = "s" + this.next++;
  this.callbacks[id] = callback;
  this.listener.GetStatus(id);
};
EPSystemInterface.prototype.ReturnStatus = function (status, id) {
  var callback = this.callbacks[id];
  delete this.callbacks[id];
  if (callback) callback(status);
};
EPSystemInterface.prototype.SetStatus = function (message) {
  if (this.onStatus) this.onStatus(message);
};
