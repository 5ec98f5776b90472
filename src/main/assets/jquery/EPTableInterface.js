// epTable: event-table queries through the app (bridge "epTableListener", EPTableListener.java).
// Call(method, args, callback) invokes epTableListener.<method>(id, ...args); the app answers with
// epTable.GetResponse(id, ...results), which is handed to the callback.
function EPTableInterface() {
  this.listener = null;
  this.callbacks = {};
  this.next = 0;
}
EPTableInterface.prototype.Init = function (listener) {
  this.listener = listener || null;
};
EPTableInterface.prototype.Call = function (method, args, callback) {
  var id = "t" + this.next++;
  this.callbacks[id] = callback;
  this.listener[method].apply(this.listener, [id].concat(args || []));
  return id;
};
EPTableInterface.prototype.GetResponse = function (id) {
  var callback = this.callbacks[id];
  delete this.callbacks[id];
  if (callback) callback.apply(null, Array.prototype.slice.call(arguments, 1));
};
