// Sends a page action to the app (EPWebView's JSListener.RetrieveData): the link's urn plus the page's named inputs.
function retrieve(a) {
  a = a || (window.event && window.event.currentTarget);
  var data = { urn: a.getAttribute("href") };
  var inputs = document.getElementsByTagName("input");
  for (var i = 0; i < inputs.length; i++)
    if (inputs[i].name) data[inputs[i].name] = inputs[i].type == "checkbox" ? String(inputs[i].checked) : inputs[i].value;
  JSListener.RetrieveData(JSON.stringify(data));
  return false;
}
