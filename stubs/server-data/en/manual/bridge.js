// The page side of the web bridge: tells the app that the page can search, and answers the
// app's search calls with counts.
var keyword = "", count = 0, index = 0;
function searchKeyword(text) {
  var body = document.body.innerText.toLowerCase();
  keyword = text.toLowerCase(); count = 0; index = 0;
  for (var i = body.indexOf(keyword); i >= 0; i = body.indexOf(keyword, i + keyword.length)) count++;
  if (count > 0) window.find(text);
  return count;
}
function nextKeywordResult() { index = (index + 1) % count; window.find(keyword); return index + 1; }
function previousKeywordResult() { index = (index + count - 1) % count; window.find(keyword, false, true); return index + 1; }
function cancelSearch() { keyword = ""; count = 0; window.getSelection().removeAllRanges(); return 0; }
window.addEventListener("load", function () { nativeBridge.call("supportDSBridge", "{}"); });
